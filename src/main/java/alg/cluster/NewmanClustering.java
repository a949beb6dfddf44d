package alg.cluster;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Greedy agglomerative clustering by modularity gain. E[i] has length i, so E[i][j] exists only
 * for j<i. Slot 0 caches the row's best gain and is set to -1 once the row is merged away.
 */
public class NewmanClustering {
	double[][] E; //triangular matrix, first column records the onward REF with max Q score
	int []degreeL;
	int nodeNum=0;
	int edgeNum=0;
	int []clusterNext;
	int []clusterTail; //if clustertail==-1 then it is not root cluster, otherwise it is a root cluster
	int clusterNum;


	public void readFromFile(String inputFile){
		try {
			Scanner fin = new Scanner(new File(inputFile));
			//skip first line
			fin.nextLine();
			//second line represents node number
			nodeNum=Integer.parseInt(fin.nextLine());
			E=new double[nodeNum+1][];
			degreeL=new int[nodeNum+1];
			for(int i=1;i<=nodeNum;i++){
				E[i]=new double[i];
			}
			//skip third line
			fin.nextLine();
			//read edges
			while(fin.hasNextLine()){
				// Every remaining line must hold two ids; a blank or one-token line throws.
				StringTokenizer st=new StringTokenizer(fin.nextLine());
				int i=Integer.parseInt(st.nextToken());
				int j=Integer.parseInt(st.nextToken());
				// The larger id must come first, or j falls outside row i. A repeated line still
				// counts toward edgeNum and both degrees.
				E[i][j]=1.0; edgeNum++;
				degreeL[i]++;
				degreeL[j]++;
			}
			fin.close();
		} catch (IOException e) {
			System.out.println("IO error");
			e.printStackTrace();

		}

	}

	public void cluster(){
		clusterNum=nodeNum;
		clusterNext=new int[nodeNum+1];
		clusterTail=new int[nodeNum+1];
		for(int i=1;i<=nodeNum;i++)
			clusterNext[i]=clusterTail[i]=i;
		// clusterNum must already equal nodeNum here, since init_returnQ sums over 1..clusterNum.
		double QualityScore=init_returnQ();
		double maxQscoreDiff=0;
		int prei=0,prej=0;
		int []QscoreIndex=new int[nodeNum+1];
		while(clusterNum!=1){
			// Row 1 has no column below it, so its gain stays 0. On the first pass prei is 0,
			// which matches every unset QscoreIndex and forces a full scan of each row.
			for(int i=2;i<=nodeNum;i++){
				if(E[i][0]<0) //clusters have been merged together, leave it
					continue;
				if(prei==i||QscoreIndex[i]==prei||QscoreIndex[i]==prej){ //if Qscore max key Ref just merged or not exsited
					E[i][0]=0;
					for(int j=1;j<i;j++){
						if(E[j][0]<0  ) //reject clusters which have been merged
							continue;
						if(E[i][j]!=0){
							// Gain scaled by 2*edgeNum: 2*(E_ij - k_i*k_j/2m). For one edge with
							// k_i=k_j=2 and m=3, this gives 2*(1-4/6)=0.67.
							double tmpMax=2*(E[i][j] - degreeL[i]*degreeL[j]/(edgeNum*2.0));
							if(E[i][0]<tmpMax){
								E[i][0]=tmpMax;
								QscoreIndex[i]=j;
							}
						}
					}

				}else{// is within local range
					// Otherwise only the column of the just-merged row can have changed in this
					// row.
					if(prei<i){ //prej is on the row before, ignore
						double tmpMax=2*(E[i][prei] - degreeL[i]*degreeL[prei]/(edgeNum*2.0));
						if(E[i][0]<tmpMax){
							E[i][0]=tmpMax;
							QscoreIndex[i]=prei;
						}
					}
				}

			}
			//pick the pair with the largest Q increase
			for(int i=1;i<=nodeNum;i++){
				if(E[i][0]<0  )
					continue;
				// The first pass starts from 0 and later passes from -1, so any cached gain of 0
				// or more is taken. The loop stops once the best gain is not positive.
				if(maxQscoreDiff<E[i][0]){
					maxQscoreDiff=E[i][0];
					prei=i;
					prej=QscoreIndex[i];
				}
			}
			//early stop
			if(maxQscoreDiff<=0)
				return;
			//prei merge with prej, prei onward
			clusterNext[clusterTail[prei]]=prej;
			// QscoreIndex[i] is always below i, so prej<prei. prej's chain is appended to prei's,
			// and prej stops being a root.
			clusterTail[prei]=clusterTail[prej];
			clusterTail[prej]=-1;
			clusterNum--;
			//move edge weights from row prej to row prei
			for(int k=1;k<=nodeNum;k++){
				if(E[k][0]<0 )
					continue;
				// The pair (x,prej) is stored at E[max][min], so each range reads and writes
				// differently shaped cells.
				if(k<prej){
					E[prei][k]=E[prei][k]+E[prej][k];
					E[prej][k]=0;
				}else if(k>prej && k<prei){
					E[prei][k]=E[prei][k]+E[k][prej];
					E[k][prej]=0;
				}else if(k>prei){
					E[k][prei]=E[k][prei]+E[k][prej];
					E[k][prej]=0;

				}
			}
				E[prej][0]=-1;
				// Edges inside the merged cluster drop out of the matrix.
				E[prei][prej]=0;
				degreeL[prei]=degreeL[prei]+degreeL[prej];
				degreeL[prej]=0;
				// Kept on the same 2*edgeNum scale as the gains.
				QualityScore+=maxQscoreDiff;
			
			//reset maxQ
			maxQscoreDiff=-1;

		}
	}
	/**
	 * Writes each cluster as a tab separated line of node ids, followed by a blank line.
	 */
	public void printOutput(String outputFile){
		try {
			PrintWriter fout=new PrintWriter(outputFile);
			for(int i=1;i<=nodeNum;i++){
				// Only roots start a chain; cluster() must have filled clusterTail first.
				if(clusterTail[i]==-1) //not head cluster
					continue;
				for(int k=i;;){
					fout.print(k);
					if(k==clusterTail[i])
						break;
					k=clusterNext[k];
					fout.print("\t");
				}
				fout.println();
				fout.println();
			}
			fout.close();
		} catch (Exception e){
			e.printStackTrace(); System.out.println(e);
		}
	}
	double init_returnQ(){
		double preQ=0;
		double edgeP=2*edgeNum;
		for(int i=1;i<=clusterNum;i++)
			preQ+=-(degreeL[i]*degreeL[i]/edgeP);
		return preQ;
	}
	public static void main(String[] args) {
		NewmanClustering NC=new NewmanClustering();
		NC.readFromFile(args[0]);
		NC.cluster();
		NC.printOutput(args[1]);
	}
}
